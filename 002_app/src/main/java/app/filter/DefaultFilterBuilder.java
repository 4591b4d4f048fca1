/*
 * Joins the SQL conditions of chained builders into one OR expression: addBuilder collects them in
 * order, and build asks each for its part, skips the empty ones and wraps each kept part in
 * parentheses.
 */
package app.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Combines the conditions of its builders with OR; builders that add none are left out, and with
 * none left the condition is true ("1").
 */
public class DefaultFilterBuilder implements FilterBuilder {
    private final List<FilterBuilder> builders = new ArrayList<>();

    @Override
    public FilterBuilder addBuilder(FilterBuilder builder) {
        if (builder != null) {
            builders.add(builder);
        }
        return this;
    }

    @Override
    public String build() {
        StringBuilder condition = new StringBuilder();
        for (FilterBuilder builder : builders) {
            String part = builder.build();
            if (part == null || part.isEmpty()) {
                continue;
            }
            // The separator goes only between kept parts, so an empty first part leaves no leading
            // OR.
            if (condition.length() > 0) {
                condition.append(" OR ");
            }
            condition.append('(').append(part).append(')');
        }
        return condition.length() == 0 ? "1" : condition.toString();
    }
}
