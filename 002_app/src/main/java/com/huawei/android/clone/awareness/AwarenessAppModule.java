/*
 * Holds recent app usage statistics as parsed from the awareness query's JSON result. A module
 * wraps one record bean, whose value list pairs each package name with a details bean of usage
 * counters. AwarenessAppQueryTask flattens these into details beans and copies each package name
 * onto its details. It then sorts them with the details' natural order, so the most used apps rank
 * first.
 */
package com.huawei.android.clone.awareness;

import java.util.List;

/**
 * 最近使用的应用列表
 *
 */
public class AwarenessAppModule {

    /**
     * Awareness的AppStatRecord
     */
    private AppStatRecordBean AppStatRecord;

    public AppStatRecordBean getAppStatRecord() {
        return AppStatRecord;
    }

    public void setAppStatRecord(AppStatRecordBean appStatRecord) {
        this.AppStatRecord = appStatRecord;
    }

    public static class AppStatRecordBean {
        private List<ValueBean> value;

        public List<ValueBean> getValue() {
            return value;
        }

        public void setValue(List<ValueBean> value) {
            this.value = value;
        }

        /**
         * One entry per package; its details may be null, and collectDetails skips such entries.
         */
        public static class ValueBean {

            private String packageName;

            private DetailsBean details;

            public DetailsBean getDetails() {
                return details;
            }

            public String getPackageName() {
                return packageName;
            }

            public void setDetails(DetailsBean detailsBean) {
                this.details = detailsBean;
            }

            public void setPackageName(String packageName) {
                this.packageName = packageName;
            }

            /**
             * Ordered by usage, descending: higher count first, then longer duration, then more
             * used days; a null argument compares as equal. For example, count 5 against count 3
             * gives Integer.compare(3, 5) = -1, so the count-5 entry sorts ahead.
             */
            public static class DetailsBean implements Comparable<DetailsBean>{
                /**
                 * 使用过的天数
                 */
                private int usedDays;

                /**
                 * 使用的次数
                 */
                private int count;

                /**
                 * 使用的时长
                 */
                private int duration;

                /**
                 * 包名
                 */
                private String packageName;

                @Override
                public int compareTo(DetailsBean bean) {
                    if (bean == null) {
                        return 0;
                    }

                    if (this.count != bean.count) {
                        return Integer.compare(bean.count, this.count);
                    }

                    if (this.duration != bean.duration) {
                        return Integer.compare(bean.duration, this.duration);
                    }

                    // Reached only when count and duration both tie; e.g. usedDays 20 against 10
                    // puts the 20-day entry first.
                    return Integer.compare(bean.usedDays, this.usedDays);
                }

                public int getCount() {
                    return count;
                }

                public int getDuration() {
                    return duration;
                }

                public String getPackageName() {
                    return packageName;
                }

                public int getUsedDays() {
                    return usedDays;
                }

                public void setCount(int count) {
                    this.count = count;
                }

                public void setDuration(int duration) {
                    this.duration = duration;
                }

                /**
                 * Filled by collectDetails from the enclosing ValueBean, so the name stays with
                 * the details through sorting.
                 */
                public void setPackageName(String packageName) {
                    this.packageName = packageName;
                }

                public void setUsedDays(int usedDays) {
                    this.usedDays = usedDays;
                }
            }
        }
    }
}
