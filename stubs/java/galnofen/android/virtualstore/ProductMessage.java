// Stand-in for the Galnofen SDK's product message: a quantity of a product granted with a text.
package galnofen.android.virtualstore;

import galnofen.android.message.Message;

public class ProductMessage extends Message {
    private final Product product;
    private final int quantity;

    public ProductMessage(Product product, int quantity, String text) {
        super(text);
        this.product = product;
        this.quantity = quantity;
    }

    public Product getProduct() {
        return product;
    }

    public int getQuantity() {
        return quantity;
    }
}
