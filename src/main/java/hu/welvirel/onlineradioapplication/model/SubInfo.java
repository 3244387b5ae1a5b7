package hu.welvirel.onlineradioapplication.model;

/**
 * The device's own store subscription, kept as JSON in .billingCache and sent to the server.
 */
public class SubInfo {

    /**
     * productId and purchaseToken have no getters. They are only written, then stored and sent
     * with the object.
     */
    private boolean status;
    private String productId;
    private String purchaseToken;

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
