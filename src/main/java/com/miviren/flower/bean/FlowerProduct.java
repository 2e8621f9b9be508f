package com.miviren.flower.bean;

/**
 * 花卉详情类
 */
public class FlowerProduct {

	
}
