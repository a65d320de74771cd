/*
 * Plain holder for one purchasable offer: display name, description, price text, product SKU,
 * numeric cost and the crystals it grants; all fields are public and set without checks.
 */
package com.welvoto.framework;

public class NativePaymentBundle {
    public String name;
    public String description;
    public String costText;
    public String sku;
    public int cost;
    public int crys;

    public NativePaymentBundle(String name, String description, String costText, String sku, int cost, int crys) {
        super();
        this.name = name;
        this.description = description;
        this.costText = costText;
        this.sku = sku;
        this.cost = cost;
        this.crys = crys;
    }
}
