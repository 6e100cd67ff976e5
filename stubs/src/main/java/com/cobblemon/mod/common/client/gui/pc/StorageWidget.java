// Stand-in for Cobblemon's StorageWidget: the PC screen's grid of the box on show (6 x 5 slots) and the party
// column beside it. Clicking a Pokémon picks it up (or runs the screen's select override); clicking an empty box
// slot while carrying a Pokémon from the PC asks the server to move it there (MovePCPokemonPacket).
package com.cobblemon.mod.common.client.gui.pc;

import com.cobblemon.mod.common.api.storage.StorePosition;
import com.cobblemon.mod.common.api.storage.party.PartyPosition;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.storage.ClientBox;
import com.cobblemon.mod.common.client.storage.ClientPC;
import com.cobblemon.mod.common.client.storage.ClientParty;
import com.cobblemon.mod.common.net.messages.server.storage.pc.MovePCPokemonPacket;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;

public class StorageWidget extends class_339 {
    public static final int COLUMNS = 6;
    public static final int ROWS = 5;
    public static final int STEP = StorageSlot.SIZE + 2;
    /** How far left of the box grid the party column starts. */
    public static final int PARTY_OFFSET = 70;

    private final PCGUI pcGui;
    private final ClientPC pc;
    private final ClientParty party;
    private final ArrayList<BoxStorageSlot> boxSlots = new ArrayList<>();
    private final ArrayList<PartyStorageSlot> partySlots = new ArrayList<>();
    private int box;
    private GrabbedStorageSlot grabbedSlot;
    private StorePosition selectedPosition;
    private boolean displayConfirmRelease;

    public StorageWidget(int x, int y, PCGUI pcGui, ClientPC pc, ClientParty party) {
        super(x, y, COLUMNS * STEP, ROWS * STEP, class_2561.method_43473());
        this.pcGui = pcGui;
        this.pc = pc;
        this.party = party;
        for (int slot = 0; slot < party.getSlots().size(); slot++) {
            partySlots.add(new PartyStorageSlot(x - PARTY_OFFSET, y + slot * STEP, this, party, new PartyPosition(slot)));
        }
        setupBoxSlots();
    }

    public PCGUI getPcGui() {
        return pcGui;
    }

    public int getBox() {
        return box;
    }

    /** Shows another box; numbers past either end wrap around. */
    public void setBox(int box) {
        int count = Math.max(1, pc.getBoxes().size());
        this.box = Math.floorMod(box, count);
        setupBoxSlots();
        CobblemonClient.INSTANCE.setLastPcBoxViewed(this.box);
    }

    private void setupBoxSlots() {
        boxSlots.clear();
        for (int i = 0; i < ClientBox.POKEMON_PER_BOX; i++) {
            boxSlots.add(new BoxStorageSlot(pc, this, new PCPosition(box, i),
                    method_46426() + (i % COLUMNS) * STEP, method_46427() + (i / COLUMNS) * STEP));
        }
    }

    /** The Pokémon being carried, or null. */
    public GrabbedStorageSlot getGrabbedSlot() {
        return grabbedSlot;
    }

    /** Where the carried Pokémon came from, or null. */
    public StorePosition getSelectedPosition() {
        return selectedPosition;
    }

    /** Drops what is carried (it stays where it was). */
    public void resetSelected() {
        grabbedSlot = null;
        selectedPosition = null;
    }

    public void setDisplayConfirmRelease(boolean displayConfirmRelease) {
        this.displayConfirmRelease = displayConfirmRelease;
    }

    void onSlotClicked(StorageSlot slot) {
        if (!slot.clickable()) return;
        Pokemon pokemon = slot.getPokemon();
        StorePosition position = slot instanceof BoxStorageSlot boxSlot ? boxSlot.getPosition()
                : slot instanceof PartyStorageSlot partySlot ? partySlot.getPosition() : null;
        if (position == null) return;
        displayConfirmRelease = false;
        if (grabbedSlot == null) {
            if (pokemon == null) return;
            if (pcGui.getConfiguration().getSelectOverride() != null) {
                pcGui.getConfiguration().getSelectOverride().invoke(pcGui, position, pokemon);
                return;
            }
            grabbedSlot = new GrabbedStorageSlot(slot.method_46426(), slot.method_46427(), this, pokemon);
            selectedPosition = position;
            pcGui.setPreviewPokemon(pokemon, position instanceof PartyPosition);
            return;
        }
        // Only a move from one PC slot to an empty PC slot reaches the server in this stub; every
        // other target just drops the carried Pokémon, whereas Cobblemon's PC also moves Pokémon
        // between party and PC and swaps them with an occupied slot.
        if (pokemon == null && selectedPosition instanceof PCPosition from && position instanceof PCPosition to) {
            new MovePCPokemonPacket(grabbedSlot.getPokemon().getUuid(), from, to).sendToServer();
        }
        resetSelected();
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0) return false;
        for (StorageSlot slot : slots()) {
            if (slot.isHovered((int) mouseX, (int) mouseY)) {
                onSlotClicked(slot);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        for (StorageSlot slot : slots()) {
            if (slot.isHovered((int) mouseX, (int) mouseY)) return true;
        }
        return false;
    }

    private ArrayList<StorageSlot> slots() {
        ArrayList<StorageSlot> all = new ArrayList<>(boxSlots);
        if (pcGui.getConfiguration().getShowParty()) all.addAll(partySlots);
        return all;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float partialTicks) {
        for (StorageSlot slot : slots()) {
            context.method_49601(slot.method_46426(), slot.method_46427(), StorageSlot.SIZE, StorageSlot.SIZE, 0xFF3A3A3A);
            slot.renderSlot(context, slot.method_46426(), slot.method_46427(), partialTicks);
        }
        if (grabbedSlot != null) {
            grabbedSlot.renderSlot(context, mouseX - StorageSlot.SIZE / 2, mouseY - StorageSlot.SIZE / 2, partialTicks);
        }
    }
}
