// Stand-in for Minecraft's Minecraft: the client with its game directory, level, local player, GUI, options, sound manager, particle engine, block colours, models and reload listeners.
package net.minecraft.client;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public ClientLevel level;
    public LocalPlayer player;
    private final SoundManager soundManager = new SoundManager();
    private final BlockColors blockColors = new BlockColors();
    private final ModelManager modelManager = new ModelManager();
    /** Stand-in only: the reload listeners registered at start, by id. */
    public final Map<Identifier, PreparableReloadListener> reloadListeners = new LinkedHashMap<>();
    /** Stand-in only: the block-entity renderer providers registered at start, by type. */
    public final Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> blockEntityRenderers = new LinkedHashMap<>();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> renderers = new LinkedHashMap<>();
    private final Camera camera = new Camera();
    /** Stand-in only: what the last frame drew (GUI, block-entity geometry, particle quads). */
    public GuiGraphicsExtractor lastGui = new GuiGraphicsExtractor();
    public SubmitNodeCollector lastSubmits = new SubmitNodeCollector();
    public QuadParticleRenderState lastParticles = new QuadParticleRenderState();
    private Thread gameThread = Thread.currentThread();
    private boolean paused;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    /** Stand-in only: the integrated server this client plays on, or null. */
    public MinecraftServer singleplayerServer;
    /** Stand-in only: the connection to a server, or null when not connected. */
    public ClientPacketListener connection;

    public boolean hasSingleplayerServer() { return singleplayerServer != null; }
    public ClientPacketListener getConnection() { return connection; }

    public boolean isPaused() { return paused; }
    public boolean isSameThread() { return Thread.currentThread() == gameThread; }
    public SoundManager getSoundManager() { return soundManager; }
    public BlockColors getBlockColors() { return blockColors; }
    public ModelManager getModelManager() { return modelManager; }

    /** Stand-in only: the end of a client tick on the calling thread: sounds and particles advance. */
    public void tick() {
        gameThread = Thread.currentThread();
        if (!paused) particleEngine.tick();
        soundManager.tick();
    }

    /** Runs every registered reload listener, as a resource-pack reload does. */
    public void reloadResourcePacks() {
        ResourceManager manager = new ResourceManager() {};
        reloadListeners.values().forEach(listener -> listener.reload(manager));
    }

    /**
     * Stand-in only: draws one frame: the camera at the player's eyes, block entities extracted and
     * submitted through their renderers, particles extracted, then the GUI layers.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void renderFrame(float partialTick) {
        if (level == null || player == null) return;
        camera.setup(player.getEyePosition(), player.getYRot(), player.getXRot());
        CameraRenderState cameraState = new CameraRenderState();
        cameraState.pos = camera.position();
        SubmitNodeCollector submits = new SubmitNodeCollector();
        for (BlockEntity be : level.blockEntities()) {
            BlockEntityRendererProvider provider = blockEntityRenderers.get(be.getType());
            if (provider == null) continue;
            BlockEntityRenderer renderer = renderers.computeIfAbsent(be.getType(),
                    type -> provider.create(new BlockEntityRendererProvider.Context()));
            BlockEntityRenderState state = renderer.createRenderState();
            renderer.extractRenderState(be, state, partialTick, camera.position(), null);
            PoseStack poseStack = new PoseStack();
            poseStack.translate(be.getBlockPos().getX() - camera.position().x, be.getBlockPos().getY() - camera.position().y,
                    be.getBlockPos().getZ() - camera.position().z);
            renderer.submit(state, poseStack, submits, cameraState);
        }
        lastSubmits = submits;
        lastParticles = particleEngine.extract(camera, partialTick);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        gui.render(graphics, DeltaTracker.of(partialTick));
        lastGui = graphics;
    }
}
