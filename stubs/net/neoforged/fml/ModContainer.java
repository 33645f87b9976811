// Stand-in for FML's ModContainer, not the real class: the loaded mod handed to its constructor.
package net.neoforged.fml;

public record ModContainer(String getModId) {
}
