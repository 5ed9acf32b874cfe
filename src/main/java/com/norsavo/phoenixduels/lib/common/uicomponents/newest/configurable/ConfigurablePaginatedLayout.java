package com.norsavo.phoenixduels.lib.common.uicomponents.newest.configurable;

public abstract class ConfigurablePaginatedLayout<K> extends ConfigurableLayout {}
