// Stand-in for MixinSquared's handler selector (not the real class): "@MixinSquared:Handler" picks the method that
// the mixin named by the injector's @TargetHandler merged into the target class.
package com.bawnorton.mixinsquared.selector;

import com.bawnorton.mixinsquared.TargetHandler;

import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.injection.selectors.ElementNode;
import org.spongepowered.asm.mixin.injection.selectors.ISelectorContext;
import org.spongepowered.asm.mixin.injection.selectors.ITargetSelector;
import org.spongepowered.asm.mixin.injection.selectors.ITargetSelectorDynamic;
import org.spongepowered.asm.mixin.injection.selectors.MatchResult;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;
import org.spongepowered.asm.util.Annotations;

@ITargetSelectorDynamic.SelectorId("Handler")
public final class HandlerSelector implements ITargetSelectorDynamic {
    private final String mixin;
    private final String name;

    private HandlerSelector(String mixin, String name) {
        this.mixin = mixin;
        this.name = name;
    }

    public static HandlerSelector parse(String input, ISelectorContext context) {
        AnnotationNode handler = Annotations.getInvisible((MethodNode) context.getMethod(), TargetHandler.class);
        if (handler == null) throw new IllegalArgumentException("@MixinSquared:Handler needs @TargetHandler on " + context.getElementDescription());
        return new HandlerSelector(Annotations.getValue(handler, "mixin"), Annotations.getValue(handler, "name"));
    }

    @Override
    public <TNode> MatchResult match(ElementNode<TNode> node) {
        MethodNode method = node.getMethod();
        if (method == null || !(method.name.equals(name) || method.name.endsWith("$" + name))) return MatchResult.NONE;
        AnnotationNode merged = Annotations.getVisible(method, MixinMerged.class);
        return merged != null && mixin.equals(Annotations.getValue(merged, "mixin")) ? MatchResult.EXACT_MATCH : MatchResult.NONE;
    }

    @Override
    public ITargetSelector next() {
        return null;
    }

    @Override
    public ITargetSelector configure(Configure request, String... args) {
        return this;
    }

    @Override
    public ITargetSelector validate() {
        return this;
    }

    @Override
    public ITargetSelector attach(ISelectorContext context) {
        return this;
    }

    @Override
    public int getMinMatchCount() {
        return 0;
    }

    @Override
    public int getMaxMatchCount() {
        // One handler: Mixin only lets a single-match selector pick a method that another mixin merged.
        return 1;
    }
}
