// Stand-in for YACL 3's Dimension.
package dev.isxander.yacl3.api.utils;

public record Dimension<T extends Number>(T x, T y, T width, T height) {
}
