// Stand-in for Minecraft's SectionRenderDispatcher (not the real class): compiles render sections and uploads them.
package net.minecraft.client.renderer.chunk;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

public class SectionRenderDispatcher {
    private final Queue<Runnable> toUpload = new ConcurrentLinkedQueue<>();

    /**
     * Builds no geometry, unlike Minecraft, and the empty result reaches the section only when
     * uploadAllPendingUploads drains the queue.
     */
    public void rebuildSectionSync(RenderSection section, RenderRegionCache regionCache) {
        CompiledSection compiled = new CompiledSection();
        this.toUpload.add(() -> section.compiled.set(compiled));
    }

    public void uploadAllPendingUploads() {
        Runnable upload;
        while ((upload = this.toUpload.poll()) != null) {
            upload.run();
        }
    }

    public static class CompiledSection {
        public static final CompiledSection UNCOMPILED = new CompiledSection();
    }

    public class RenderSection {
        public final AtomicReference<CompiledSection> compiled = new AtomicReference<>(CompiledSection.UNCOMPILED);
        private boolean dirty = true;

        public boolean isDirty() {
            return this.dirty;
        }

        public void setNotDirty() {
            this.dirty = false;
        }
    }
}
