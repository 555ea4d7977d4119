package io.papermc.paper.threadedregions;

/**
 * Stand-in for Folia: a server started with this class on its classpath is a Folia server.
 */
public final class RegionizedServer {
}
