// Stand-in for Cobblemon's PCGUI: the PC screen. It shows one box of a ClientPC (and the party unless the
// configuration hides it) in a StorageWidget, with the box name, a search field, previous/next box buttons and an
// options toggle, and remembers the Pokémon picked for the preview.
package com.cobblemon.mod.common.client.gui.pc;

import com.cobblemon.mod.common.CobblemonSounds;
import com.cobblemon.mod.common.api.storage.pc.search.Search;
import com.cobblemon.mod.common.client.storage.ClientPC;
import com.cobblemon.mod.common.client.storage.ClientParty;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Set;

import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_437;

public class PCGUI extends class_437 {
    public static final int BASE_WIDTH = 349;
    public static final int BASE_HEIGHT = 205;

    private final ClientPC pc;
    private final ClientParty party;
    private final PCGUIConfiguration configuration;
    private final int openOnBox;
    private final Set<class_2960> unseenWallpapers;
    private final boolean silent;

    private StorageWidget storage;
    private BoxNameWidget boxNameWidget;
    private FilterWidget filterWidget;
    private Search search = Search.Companion.getDEFAULT();
    private Pokemon previewPokemon;
    private boolean previewInParty;
    private boolean displayOptions;
    private int ticksElapsed;

    public PCGUI(ClientPC pc, ClientParty party, PCGUIConfiguration configuration, int openOnBox,
                 Set<class_2960> unseenWallpapers, boolean silent) {
        super(class_2561.method_43471("cobblemon.ui.pc.title"));
        this.pc = pc;
        this.party = party;
        this.configuration = configuration;
        this.openOnBox = openOnBox;
        this.unseenWallpapers = Set.copyOf(unseenWallpapers);
        this.silent = silent;
    }

    @Override
    protected void method_25426() {
        int x = (field_22789 - BASE_WIDTH) / 2;
        int y = (field_22790 - BASE_HEIGHT) / 2;
        int gridX = x + 85;
        int gridY = y + 27;
        int gridWidth = StorageWidget.COLUMNS * StorageWidget.STEP;

        int box = storage == null ? openOnBox : storage.getBox();
        storage = new StorageWidget(gridX, gridY, this, pc, party);
        storage.setBox(box);
        method_37063(storage);

        boxNameWidget = new BoxNameWidget(this, storage, gridX + 20, y + 8, gridWidth - 40, 14);
        method_37063(boxNameWidget);
        method_37063(new IconButton(gridX, y + 8, 14, 14, class_2960.method_60655("cobblemon", "textures/gui/pc/pc_arrow_previous.png"),
                "previous", button -> changeBox(-1)));
        method_37063(new IconButton(gridX + gridWidth - 14, y + 8, 14, 14, class_2960.method_60655("cobblemon", "textures/gui/pc/pc_arrow_next.png"),
                "next", button -> changeBox(1)));

        filterWidget = new FilterWidget(this, gridX, gridY + StorageWidget.ROWS * StorageWidget.STEP + 4, gridWidth - 18, 14);
        method_37063(filterWidget);
        method_37063(new IconButton(gridX + gridWidth - 14, gridY + StorageWidget.ROWS * StorageWidget.STEP + 4, 14, 14,
                class_2960.method_60655("cobblemon", "textures/gui/pc/pc_options.png"), "options",
                button -> displayOptions = !displayOptions));
    }

    private void changeBox(int step) {
        storage.setBox(storage.getBox() + step);
        playSound(CobblemonSounds.PC_CLICK);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        int x = (field_22789 - BASE_WIDTH) / 2;
        int y = (field_22790 - BASE_HEIGHT) / 2;
        // Only a flat fill stands in for the screen's artwork here, and the preview below is just
        // the name and level as text; Cobblemon's PC screen draws a textured frame and renders a
        // model of the previewed Pokémon.
        context.method_25294(x, y, x + BASE_WIDTH, y + BASE_HEIGHT, 0xFF1E3246);
        super.method_25394(context, mouseX, mouseY, delta);
        if (previewPokemon != null) {
            class_327 font = class_310.method_1551().field_1772;
            context.method_51439(font, previewPokemon.getDisplayName(false), x + 6, y + 8, 0xFFFFFFFF, false);
            context.method_51439(font, class_2561.method_43469("cobblemon.ui.lv.number", previewPokemon.getLevel()),
                    x + 6, y + 20, 0xFFFFFFFF, false);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return super.method_25403(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25393() {
        super.method_25393();
        ticksElapsed++;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /** Plays a UI sound unless the screen was opened silent. */
    public void playSound(class_3414 sound) {
        if (!silent) class_310.method_1551().method_1483().method_4873(class_1109.method_4757(sound, 1.0F, 1.0F));
    }

    public ClientPC getPc() {
        return pc;
    }

    public ClientParty getParty() {
        return party;
    }

    public PCGUIConfiguration getConfiguration() {
        return configuration;
    }

    public Set<class_2960> getUnseenWallpapers() {
        return unseenWallpapers;
    }

    public boolean getSilent() {
        return silent;
    }

    public StorageWidget getStorage() {
        return storage;
    }

    public Search getSearch() {
        return search;
    }

    public void setSearch(Search search) {
        this.search = search;
    }

    public int getTicksElapsed() {
        return ticksElapsed;
    }

    public boolean getDisplayOptions() {
        return displayOptions;
    }

    public void setDisplayOptions(boolean displayOptions) {
        this.displayOptions = displayOptions;
    }

    /** Kotlin's internal getter of the preview Pokémon, as Java sees it. */
    public Pokemon getPreviewPokemon$common() {
        return previewPokemon;
    }

    public void setPreviewPokemon(Pokemon pokemon, boolean isParty) {
        this.previewPokemon = pokemon;
        this.previewInParty = isParty;
    }

    public void setPreviewInParty(boolean previewInParty) {
        this.previewInParty = previewInParty;
    }
}
