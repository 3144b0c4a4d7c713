// Stand-in of the Paper API for building and trying the plug-in here; not shipped.
package org.bukkit;

import org.bukkit.block.data.BlockData;
import org.bukkit.standin.StandInBlockData;

/** The kinds of blocks and items the plug-in names (plus a few plain ones for trying it). */
public enum Material {
    AIR(Kind.NONE),
    // solid blocks
    STONE(Kind.SOLID), DIRT(Kind.SOLID), GRASS_BLOCK(Kind.SOLID), BARRIER(Kind.SOLID), BEDROCK(Kind.SOLID),
    BEE_NEST(Kind.SOLID), BLUE_ICE(Kind.SOLID), ICE(Kind.SOLID), PACKED_ICE(Kind.SOLID), OBSIDIAN(Kind.SOLID),
    CRYING_OBSIDIAN(Kind.SOLID), COMMAND_BLOCK(Kind.SOLID), CHAIN_COMMAND_BLOCK(Kind.SOLID),
    REPEATING_COMMAND_BLOCK(Kind.SOLID), STRUCTURE_BLOCK(Kind.SOLID), JIGSAW(Kind.SOLID),
    END_PORTAL_FRAME(Kind.SOLID), NETHER_WART_BLOCK(Kind.SOLID), RESPAWN_ANCHOR(Kind.SOLID), SCULK(Kind.SOLID),
    CHEST(Kind.SOLID), BARREL(Kind.SOLID),
    // blocks one passes through
    WATER(Kind.PASSABLE), LAVA(Kind.PASSABLE), FIRE(Kind.PASSABLE), LIGHT(Kind.PASSABLE),
    STRUCTURE_VOID(Kind.PASSABLE), NETHER_PORTAL(Kind.PASSABLE), END_PORTAL(Kind.PASSABLE),
    END_GATEWAY(Kind.PASSABLE),
    // items
    STICK(Kind.ITEM), SLIME_BALL(Kind.ITEM), PUFFERFISH(Kind.ITEM), FIREWORK_ROCKET(Kind.ITEM), ARROW(Kind.ITEM),
    RECOVERY_COMPASS(Kind.ITEM), BLAZE_ROD(Kind.ITEM), SNOWBALL(Kind.ITEM16),
    BOW(Kind.TOOL), CROSSBOW(Kind.TOOL), FISHING_ROD(Kind.TOOL), MACE(Kind.TOOL), ELYTRA(Kind.TOOL), GOAT_HORN(Kind.TOOL),
    WARPED_FUNGUS_ON_A_STICK(Kind.TOOL), STONE_AXE(Kind.TOOL), IRON_SWORD(Kind.TOOL), IRON_HOE(Kind.TOOL),
    GOLDEN_SWORD(Kind.TOOL), DIAMOND_SWORD(Kind.TOOL), DIAMOND_PICKAXE(Kind.TOOL), DIAMOND_HOE(Kind.TOOL),
    NETHERITE_SWORD(Kind.TOOL), NETHERITE_AXE(Kind.TOOL), NETHERITE_HOE(Kind.TOOL);

    private enum Kind { NONE, SOLID, PASSABLE, ITEM, ITEM16, TOOL }

    private final Kind kind;

    Material(Kind kind) { this.kind = kind; }

    public boolean isAir() { return kind == Kind.NONE; }

    /**
     * AIR is not a block in this stub, unlike Bukkit, where AIR.isBlock() gives true;
     * createBlockData still accepts AIR through its isAir check.
     */
    public boolean isBlock() { return kind == Kind.SOLID || kind == Kind.PASSABLE; }

    public boolean isSolid() { return kind == Kind.SOLID; }

    public int getMaxStackSize() {
        return switch (kind) {
            case TOOL -> 1;
            case ITEM16 -> 16;
            default -> 64;
        };
    }

    /** Block data of this block type. */
    public BlockData createBlockData() {
        if (!isBlock() && !isAir()) throw new IllegalArgumentException(this + " is not a block");
        return new StandInBlockData(this);
    }
}
