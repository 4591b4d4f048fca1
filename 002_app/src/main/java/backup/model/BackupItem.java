/*
 * Declares an abstract backup item type that adds nothing to BackupObject.
 */
package backup.model;

import com.huawei.android.backup.service.logic.BackupObject;

public abstract class BackupItem extends BackupObject
{
}
