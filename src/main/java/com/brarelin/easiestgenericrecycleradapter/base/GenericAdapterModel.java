/*
 * Mutable holder tying an item layout id to a view holder class and an item type, using raw Class
 * types so any class is accepted.
 */
package com.brarelin.easiestgenericrecycleradapter.base;

public class GenericAdapterModel {

    private int layout;
    private Class itemType;
    private Class viewHolder;

    /**
     * @param layout Item view layout
     * @param viewHolder Item view holder
     * @param itemType Item type that view include
     */
    public GenericAdapterModel(int layout, Class viewHolder, Class itemType) {
        // The argument order is layout, view holder, item type, which differs from the field
        // order; the builder's addModel passes them in this same order.
        this.layout = layout;
        this.viewHolder = viewHolder;
        this.itemType = itemType;
    }

    public Class getItemType() {
        return itemType;
    }

    public int getLayout() {
        return layout;
    }

    public Class getViewHolder() {
        return viewHolder;
    }


    public void setItemType(Class itemType) {
        this.itemType = itemType;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setViewHolder(Class viewHolder) {
        this.viewHolder = viewHolder;
    }

}
