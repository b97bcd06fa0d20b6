/*
 * Describes one navigation-drawer entry (icons, title, colour, flags and the action to run) and
 * supplies a builder for making entries. The builder collects values through chained setters.
 * build copies them into a new SRMenuItem through the constructor, then resets itself so the same
 * builder can make the next item. itemSelected is not set by the builder and starts false.
 */
package au.com.prinovan.smoothfm.model.navdrawer;

import android.content.Context;

public class SRMenuItem {

    public int iconResId;
    public int iconResIdSelected;
    public String iconUrl;
    public String title;
    public String iconColor;
    public boolean itemSelected;
    /**
     * Action for the entry; execute is handed the item itself, so one implementation can serve
     * several entries.
     */
    public MenuFunction function;
    public boolean saveSelectedState;
    public boolean hasDivider;
    public boolean hasNumberTag;


    public boolean isItemSelected() {
        return itemSelected;
    }

    public void setItemSelected(boolean itemSelected) {
        this.itemSelected = itemSelected;
    }

    public interface MenuFunction {
        void execute(SRMenuItem item);
    }


    public static class MenuItemBuilder {

        private int iconResId;
        private int itemSelectedResId;
        private String title;
        private MenuFunction function;
        private boolean saveSelectedState;
        private String iconColor;
        private boolean hasDivider;
        private boolean hasNumberTag;
        private String iconUrl;

        /**
         * Used only by setTitle(int) to resolve string resources.
         */
        private final Context context;


        public MenuItemBuilder(Context context) {
            this.context = context;
        }

        public MenuItemBuilder setIconResId(int res) {
            iconResId = res;
            return this;
        }

        public MenuItemBuilder setItemSelectedResId(int res) {
            itemSelectedResId = res;
            return this;
        }

        public MenuItemBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Resolves the string resource at once through the builder's Context, so only the text is
         * kept.
         */
        public MenuItemBuilder setTitle(int title) {
            this.title = context.getString(title);
            return this;
        }

        public MenuItemBuilder setFunction(MenuFunction function) {
            this.function = function;
            return this;
        }

        public MenuItemBuilder saveSelectedState(boolean saveSelectedState) {
            this.saveSelectedState = saveSelectedState;
            return this;
        }

        public MenuItemBuilder setIconColor(String color) {
            this.iconColor = color;
            return this;
        }

        public MenuItemBuilder setHasDivider(boolean hasDivider) {
            this.hasDivider = hasDivider;
            return this;
        }

        public MenuItemBuilder setHasNumberTag(boolean hasTag) {
            this.hasNumberTag = hasTag;
            return this;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public MenuItemBuilder setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
            return this;
        }

        /**
         * reset runs after the new item has copied the values, so the returned item keeps them
         * while the builder starts blank.
         */
        public SRMenuItem build() {
            SRMenuItem item = new SRMenuItem(this);
            reset();
            return item;
        }

        /**
         * saveSelectedState is not cleared here, so a value set for one item carries over to the
         * next build unless set again.
         */
        private void reset() {
            iconResId = 0;
            itemSelectedResId = 0;
            title = null;
            function = null;
            hasDivider = false;
            iconColor = null;
            hasDivider = false;
            hasNumberTag = false;
            iconUrl = null;
        }
    }

    /**
     * Copies each builder field; itemSelectedResId becomes iconResIdSelected.
     */
    public SRMenuItem(MenuItemBuilder builder) {
        this.iconResId = builder.iconResId;
        this.iconResIdSelected = builder.itemSelectedResId;
        this.title = builder.title;
        this.function = builder.function;
        this.saveSelectedState = builder.saveSelectedState;
        this.hasDivider = builder.hasDivider;
        this.iconColor = builder.iconColor;
        this.hasNumberTag = builder.hasNumberTag;
        this.iconUrl = builder.iconUrl;
    }
}
