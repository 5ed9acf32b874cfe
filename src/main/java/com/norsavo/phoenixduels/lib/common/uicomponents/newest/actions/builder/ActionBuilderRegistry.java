package com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder;

public final class ActionBuilderRegistry {}
