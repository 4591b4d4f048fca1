package app.message;

import android.os.Bundle;
import android.os.Message;

/**
 * Told the item counts a module reports while it is being read.
 */
public interface ItemNumCallback {
    void onItemNumData(Bundle data);

    void onItemNum(Message msg);
}
