// Stand-in for Better Clouds's Config (not the real class): the cloud settings the renderer reads.
package com.qendolin.betterclouds.config;

public class Config {
    public int chunkSize = 32;
    public float cloudiness = 0.5F;
}
