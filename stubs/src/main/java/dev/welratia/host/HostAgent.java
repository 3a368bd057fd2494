// The stand-in host (plays NeoForge's loader): a Java agent that boots the real Mixin library and applies the mod's mixins.
package dev.welratia.host;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Enumeration;
import java.util.List;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.bawnorton.mixinsquared.MixinSquaredBootstrap;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import net.neoforged.fml.loading.LoadingModList;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class HostAgent {
    /** Packages that are never transformed: the JDK, the real libraries and the host itself. */
    private static final String[] LEFT_ALONE = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "com/llamalad7/", "org/objectweb/",
        "org/slf4j/", "org/joml/", "org/lwjgl/", "io/netty/", "it/unimi/", "com/google/", "com/electronwill/",
        "net/neoforged/bus/", "net/jodah/", "org/junit/", "org/opentest4j/", "org/apiguardian/", "org/apache/",
        "org/codehaus/", "dev/welratia/host/"
    };

    private HostAgent() {}

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        // The real event bus logs through Log4j's API; without log4j-core it would complain before falling back.
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
        MixinBootstrap.init();
        MixinExtrasBootstrap.init();
        // MixinSquared is a loaded library mod: its handler selector is there before any mixin config.
        MixinSquaredBootstrap.init();
        Enumeration<URL> tomls = ClassLoader.getSystemResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            try (Reader reader = new InputStreamReader(tomls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                List<Config> mixins = TomlFormat.instance().createParser().parse(reader).get("mixins");
                if (mixins == null) continue;
                for (Config entry : mixins) {
                    // A partner stand-in's mixins (stubs' own mods.toml) apply only while that mod is loaded.
                    List<String> required = entry.getOrElse("requiredMods", List.of());
                    if (required.stream().allMatch(id -> LoadingModList.get().getModFileById(id) != null)) {
                        Mixins.addConfiguration(entry.get("config"));
                    }
                }
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        MixinEnvironment.getDefaultEnvironment().setSide("DEDICATED_SERVER".equals(System.getProperty("welratia.dist"))
                ? MixinEnvironment.Side.SERVER : MixinEnvironment.Side.CLIENT);
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader != ClassLoader.getSystemClassLoader() || className == null || redefined != null) return null;
                for (String prefix : LEFT_ALONE) {
                    if (className.startsWith(prefix)) return null;
                }
                String name = className.replace('/', '.');
                try {
                    return HostMixinService.transformer.transformClassBytes(name, name, bytes);
                } catch (Throwable t) {
                    // As in the game, a class whose mixins fail (or a mixin class loaded directly) does not load:
                    // a truncated class file makes the JVM throw ClassFormatError at the load site.
                    System.err.println("[welratia host] " + name + " cannot load:");
                    t.printStackTrace();
                    return new byte[] {(byte) 0xCA, (byte) 0xFE, (byte) 0xBA, (byte) 0xBE};
                }
            }
        });
    }
}
