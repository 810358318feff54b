/*
 * A concrete NeuronService that adds no behaviour of its own.
 */
package com.bilibili.lib.neuron.internal;

public class NeuronLocalService extends NeuronService {}
