package dev.welratia.ironsspellbooks;

import dev.welratia.core.RequiredModsMixinPlugin;

/** Immersive-Portals view-scope compatibility for Iron's Spells 'n Spellbooks. */
public final class IronsSpellbooksPortalMixinPlugin extends RequiredModsMixinPlugin {

    /**
     * Passes the display name and the two mod ids to the superclass.
     */
    public IronsSpellbooksPortalMixinPlugin() {
        super("Immersive Portals x Iron's Spells 'n Spellbooks",
                "irons_spellbooks", "imm_ptl");
    }
}
