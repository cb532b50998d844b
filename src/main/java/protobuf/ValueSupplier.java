/*
 * Shared Supplier whose value comes from a ConfigLoader wrapped in an InstanceSupplier and passed
 * through Suppliers.memoize. get casts the result to MessagingConfig.
 */
package protobuf;

import common.Suppliers;

public final class ValueSupplier implements Supplier {
    public static final ValueSupplier INSTANCE = new ValueSupplier();
    public final Supplier supplier;

    public ValueSupplier() {
        ConfigLoader configLoader = new ConfigLoader();
        InstanceSupplier instanceSupplier = new InstanceSupplier(configLoader);
        this.supplier = Suppliers.memoize(instanceSupplier);
    }

    @Override
    public final Object get() {
        return (MessagingConfig) this.supplier.get();
    }
}
