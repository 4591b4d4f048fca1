/*
 * Exposes the restore-side leaf media selection screen unchanged under the sender package.
 */
package com.huawei.android.clone.activity.sender;

import com.huawei.android.backup.base.activity.RestoreLeafMediaSelectDataActivity;

public class OldPhoneLeafMediaSelectDataActivity extends RestoreLeafMediaSelectDataActivity {
}
