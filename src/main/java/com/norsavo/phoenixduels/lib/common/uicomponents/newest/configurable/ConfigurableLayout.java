package com.norsavo.phoenixduels.lib.common.uicomponents.newest.configurable;

public abstract class ConfigurableLayout extends com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.ContainerLayout {}
