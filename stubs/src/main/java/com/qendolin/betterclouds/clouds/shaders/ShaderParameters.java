// Stand-in for Better Clouds's ShaderParameters (not the real class): the values the cloud shaders are compiled with.
package com.qendolin.betterclouds.clouds.shaders;

public record ShaderParameters(boolean fancy, int chunkSize) {
}
