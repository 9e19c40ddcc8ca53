package vng.com.gtsdk.core.model;

/**
 * Base of the models that Utils.saveModel stores as toJson() and loadModel reads back through the
 * subclass's String constructor.
 */
public class ModelInfo {
    public ModelInfo() {
    }

    public ModelInfo(String json) {
    }

    public String toJson() {
        return "{}";
    }
}
