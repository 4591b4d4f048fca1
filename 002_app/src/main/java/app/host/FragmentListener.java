package app.host;

import com.huawei.android.common.fragment.BackHandledFragment;

/**
 * The implementer shows the given back-handling fragment in its container, and applies its title
 * again when the fragment changes what it shows.
 */
public interface FragmentListener {
    void showFragment(BackHandledFragment fragment);

    void updateTitle(BackHandledFragment fragment);
}
