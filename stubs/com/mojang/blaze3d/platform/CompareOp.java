// Stand-in for the host's CompareOp, not the real class: depth comparisons.
package com.mojang.blaze3d.platform;

public enum CompareOp {
    LESS_THAN_OR_EQUAL,
    GREATER_THAN_OR_EQUAL
}
