package hu.welvirel.onlineradioapplication.model;

import hu.welvirel.onlineradioapplication.manager.NetworkManager;

/**
 * Station list order. The declaration order is the index saved in .defaultOrderBy and the
 * ordinal sent to the server, so it must not change.
 */
public enum OrderState {
    DEFAULT("app-order_default"),
    LETTER_ASC("app-order_letter_asc"),
    LETTER_DESC("app-order_letter_desc"),
    POP_ASC("app-order_pop_asc"),
    POP_DESC("app-order_pop_desc");

    private final String labelKey;

    OrderState(String labelKey) {
        this.labelKey = labelKey;
    }

    /**
     * The label shown in the order dialog.
     */
    @Override
    public String toString() {
        // Looked up on every call, so the label follows the loaded dictionary. NetworkManager must
        // be ready before it is shown.
        return NetworkManager.getInstance().getLocalized(labelKey);
    }
}
