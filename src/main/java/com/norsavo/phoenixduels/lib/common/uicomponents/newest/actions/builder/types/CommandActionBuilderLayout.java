package com.norsavo.phoenixduels.lib.common.uicomponents.newest.actions.builder.types;

public class CommandActionBuilderLayout {}
