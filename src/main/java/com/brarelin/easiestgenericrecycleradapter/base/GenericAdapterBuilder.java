/*
 * Fluent builder that collects item models (layout, view holder class and item type) and passes
 * the list to a new GenericRecyclerAdapter; setFilterEnabled only changes which constructor
 * execute uses.
 */
package com.brarelin.easiestgenericrecycleradapter.base;

import java.util.ArrayList;

public class GenericAdapterBuilder {

    private final ArrayList<GenericAdapterModel> models = new ArrayList<>();
    private boolean filterEnabled = false;

    public GenericAdapterBuilder addModel(int layout, Class<?> viewHolder, Class<?> itemType) {
        models.add(new GenericAdapterModel(layout, viewHolder, itemType));
        return this;
    }

    public GenericAdapterBuilder addModel(GenericAdapterModel itemModel) {
        models.add(itemModel);
        return this;
    }

    public GenericRecyclerAdapter execute(){
        // The flag can only be switched on, so once a builder is marked it always builds the
        // filtering variant.
        return filterEnabled ? new GenericRecyclerAdapter(models, true) :  new GenericRecyclerAdapter(models);
    }

    public GenericAdapterBuilder setFilterEnabled() {
        this.filterEnabled = true;
        return this;
    }
}
