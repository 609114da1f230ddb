// Stand-in for the Galnofen SDK's virtual store product.
package galnofen.android.virtualstore;

import org.json.JSONObject;

/**
 * Keeps each constructor argument as given and returns it from the matching getter, with no
 * checks.
 */
public class Product {
    private final String productId;
    private final String name;
    private final String description;
    private final JSONObject cargo;
    private final String type;
    private final String image;

    public Product(String productId, String name, String description, JSONObject cargo, String type, String image) {
        this.productId = productId;
        this.name = name;
        this.description = description;
        this.cargo = cargo;
        this.type = type;
        this.image = image;
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public JSONObject getCargo() {
        return cargo;
    }

    public String getType() {
        return type;
    }

    public String getImage() {
        return image;
    }
}
