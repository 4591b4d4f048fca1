package com.huawei.appgallery.agd.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the app market SDK's mark of an int that names a download button idle text.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface IdleText {
}
