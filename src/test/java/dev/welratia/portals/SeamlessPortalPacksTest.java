/*
 * Checks that the mod offers its two seamless-portal data packs from its own resources only when
 * Immersive Portals is loaded. The in-process boot, where Immersive Portals is present, should
 * list both packs, and the voidscape portal-generation JSON is read to check its target and portal
 * block. A child run with only the two destination mods calls main, which should print an empty
 * offer list.
 */
package dev.welratia.portals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import dev.welratia.TestHost;
import dev.welratia.host.Start;

import org.junit.jupiter.api.Test;

class SeamlessPortalPacksTest {

    @Test
    void packsAreOfferedFromTheModsResourcesOnlyWithImmersivePortals() throws Exception {
        TestHost.boot();
        assertEquals("[welratia:packs/voidscape_imm_ptl, welratia:packs/undergarden_imm_ptl]",
                Start.offeredPacks().toString());
        // The file is read through the system class loader straight from the classpath resources.
        final String gen = new String(ClassLoader.getSystemResourceAsStream("packs/voidscape_imm_ptl/data/welratia/"
                + "immersive_portals/custom_portal_generation/voidscape.json").readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(gen.contains("\"to\": \"voidscape:void\"") && gen.contains("\"portal_block\": \"voidscape:portal\""), gen);

        // This child run's mod list leaves out imm_ptl.
        final String child = TestHost.runChild("voidscape,undergarden", List.of(), Map.of(),
                SeamlessPortalPacksTest.class.getName());
        assertTrue(child.contains("offered=[]"), child);
    }

    /**
     * This is the entry point the child run calls; it boots without the test host and prints the
     * offered list.
     */
    public static void main(String[] args) {
        Start.boot();
        System.out.println("offered=" + Start.offeredPacks());
    }
}
