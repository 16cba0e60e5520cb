// Stand-in for the Paper server: a named change to an attribute's value.
package org.bukkit.attribute;

public class AttributeModifier {
    public enum Operation {
        MULTIPLY_SCALAR_1
    }

    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(String name, double amount, Operation operation) {
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    @Override
    public String toString() {
        return operation + " " + amount + " (" + name + ")";
    }
}
