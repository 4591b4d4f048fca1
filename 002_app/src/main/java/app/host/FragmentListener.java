package app.host;

import com.huawei.android.common.fragment.BackHandledFragment;

/**
 * The implementer shows the given back-handling fragment in its container.
 */
public interface FragmentListener {
    void showFragment(BackHandledFragment fragment);
}
