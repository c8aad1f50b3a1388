/*
 * Stand-in for the host platform's ORM filter: tests one record in memory. It knows the "=" and
 * "in" operators, and QFilter.of reads a "left = right" expression whose sides are each a field
 * name or a literal (a number or a 'quoted' string).
 */
package kd.bos.orm.query;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String operator;
    private final Object value;
    /**
     * True for a filter made by of(), whose two sides are both read as field names or literals.
     */
    private boolean expression;

    public QFilter(String property, String operator, Object value) {
        this.property = property;
        this.operator = operator;
        this.value = value;
    }

    public static QFilter of(String expression) {
        String[] sides = expression.split("=", 2);
        QFilter filter = new QFilter(sides[0].trim(), "=", sides[1].trim());
        filter.expression = true;
        return filter;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject record) {
        Object left = expression ? operand(record, property) : record.get(property);
        if ("in".equals(operator)) {
            return Arrays.asList((Object[]) value).contains(left);
        }
        if (!"=".equals(operator)) {
            throw new IllegalArgumentException("unsupported operator: " + operator);
        }
        Object right = expression ? operand(record, (String) value) : value;
        return left != null && right != null && left.toString().equals(right.toString());
    }

    private static Object operand(DynamicObject record, String side) {
        if (side.length() > 1 && side.startsWith("'") && side.endsWith("'")) {
            return side.substring(1, side.length() - 1);
        }
        return side.matches("-?\\d+(\\.\\d+)?") ? side : record.get(side);
    }
}
