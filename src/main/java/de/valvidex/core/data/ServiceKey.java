package de.valvidex.core.data;

/**
 * The frame store's observer lists: those told of new images and those told of new planes.
 */
public enum ServiceKey {
    IMAGE_SERVICE,
    PLANE_SERVICE
}
