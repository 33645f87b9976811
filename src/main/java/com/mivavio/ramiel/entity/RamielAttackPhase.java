/*
 * Lists the stages of an attack sequence, each with an integer id equal to its declaration
 * position; fromId maps ids back to stages.
 */
package com.mivavio.ramiel.entity;

public enum RamielAttackPhase {
    IDLE(0),
    FOCUSING(1),
    TRANSFORMING(2),
    CHARGING(3),
    FIRING(4),
    IMPACT(5),
    AFTERMATH(6),
    CLOSING(7);

    private static final RamielAttackPhase[] VALUES = values();

    private final int id;

    RamielAttackPhase(int id) {
        this.id = id;
    }

    public int id() {
        return id;
    }

    /**
     * Indexing VALUES by id works only while ids match ordinals; an id outside 0 to 7 gives IDLE.
     */
    public static RamielAttackPhase fromId(int id) {
        if (id < 0 || id >= VALUES.length) {
            return IDLE;
        }
        return VALUES[id];
    }
}
