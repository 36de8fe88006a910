package co.cytero.core.api.model;

import java.util.ArrayList;
import java.util.List;

/** The TV left menu, in the order LeftMenuDeserializer adds its items. */
public class LeftMenu {
    private final List<LeftMenuItem> mItems = new ArrayList<>();

    public void addItem(LeftMenuItem item) {
        mItems.add(item);
    }

    public List<LeftMenuItem> getItems() {
        return mItems;
    }
}
