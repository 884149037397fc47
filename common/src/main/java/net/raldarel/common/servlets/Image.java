package net.raldarel.common.servlets;

/**
 * The image half of an Upload; it holds no state.
 */
class Image {
}
