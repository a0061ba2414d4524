// Stand-in for Minecraft's EntityType: a registered entity kind.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class EntityType<T extends Entity> {
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = register("player");
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM = register("item");
    public static final EntityType<Mob> ZOMBIE = register("zombie");
    public static final EntityType<net.minecraft.world.entity.vehicle.boat.Boat> OAK_BOAT = register("oak_boat");
    public static final EntityType<net.minecraft.world.entity.animal.equine.AbstractHorse> HORSE = register("horse");
    public static final EntityType<net.minecraft.world.entity.projectile.Projectile> ARROW = register("arrow");

    /**
     * A type holds no factory, size or category here; it is only an entry in the entity registry.
     */
    private EntityType() {
    }

    public static void bootstrap() {
    }

    private static <T extends Entity> EntityType<T> register(String id) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, id, new EntityType<>());
    }

    @Override public String toString() { return "EntityType{" + BuiltInRegistries.ENTITY_TYPE.getKey(this) + "}"; }
}
