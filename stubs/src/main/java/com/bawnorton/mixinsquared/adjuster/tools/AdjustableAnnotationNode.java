// Stand-in for MixinSquared's AdjustableAnnotationNode (not the real class): an annotation node an adjuster can inspect.
package com.bawnorton.mixinsquared.adjuster.tools;

import java.lang.annotation.Annotation;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;

public class AdjustableAnnotationNode extends AnnotationNode {
    public AdjustableAnnotationNode(String desc) {
        super(Opcodes.ASM9, desc);
    }

    public boolean is(Class<? extends Annotation> annotationClass) {
        return Type.getDescriptor(annotationClass).equals(desc);
    }
}
