package com.miviren.flower.protocol;

/**
 * 所有协议类的父类，用于保证协议格式统配
 */
public interface BaseProtolcol {
}
