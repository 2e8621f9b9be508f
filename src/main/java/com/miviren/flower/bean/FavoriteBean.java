package com.miviren.flower.bean;

/**
 * A favourite entry. Only declared as a field type; it has no members yet.
 */
public class FavoriteBean {

}
