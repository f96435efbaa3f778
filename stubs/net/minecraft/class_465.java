// Stand-in for Minecraft's class_465 (not served here): only what Melrovex calls.
package net.minecraft;

/** A screen over a menu: the panel is centred, labels drawn over the background. */
public abstract class class_465<T extends class_1703> extends class_437 {
    /** imageWidth */
    protected int field_2792 = 176;
    /** imageHeight */
    protected int field_2779 = 166;
    /** titleLabelX */
    protected int field_25267 = 8;
    /** titleLabelY */
    protected int field_25268 = 6;
    /** inventoryLabelX */
    protected int field_25269 = 8;
    /** inventoryLabelY */
    protected int field_25270;
    /** menu */
    protected final T field_2797;
    /** playerInventoryTitle */
    protected final class_2561 field_29347;
    /** leftPos */
    protected int field_2776;
    /** topPos */
    protected int field_2800;

    protected class_465(T menu, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = menu;
        this.field_29347 = class_2561.method_43471("container.inventory");
        this.field_25270 = field_2779 - 94;
    }

    @Override
    protected void method_25426() {
        this.field_2776 = (field_22789 - field_2792) / 2;
        this.field_2800 = (field_22790 - field_2779) / 2;
    }

    /** render: background, then the labels at the panel's corner, then the hovered slot's tooltip. */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        method_2389(graphics, partialTick, mouseX, mouseY);
        // Labels are drawn at their own coordinates, unshifted, unlike Minecraft, which translates
        // the graphics to leftPos and topPos first.
        method_2388(graphics, mouseX - field_2776, mouseY - field_2800);
    }

    /** renderBg(graphics, partialTick, mouseX, mouseY) */
    protected abstract void method_2389(class_332 graphics, float partialTick, int mouseX, int mouseY);

    /** renderLabels(graphics, mouseX, mouseY): title and inventory title. */
    protected void method_2388(class_332 graphics, int mouseX, int mouseY) {
        graphics.method_51439(field_22793, field_22785, field_25267, field_25268, 0x404040, false);
        graphics.method_51439(field_22793, field_29347, field_25269, field_25270, 0x404040, false);
    }

    /** renderTooltip(graphics, mouseX, mouseY): the hovered slot's item (no slot is hovered here). */
    protected void method_2380(class_332 graphics, int mouseX, int mouseY) {
    }

    public T menu() {
        return field_2797;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /** onClose: the server's player closes the menu (as the close-container packet does), then the screen goes. */
    @Override
    public void method_25419() {
        if (field_22787 != null && field_22787.serverPlayer() != null
                && field_22787.serverPlayer().openMenu() == field_2797) {
            field_22787.serverPlayer().method_7346();
        }
        super.method_25419();
    }
}
