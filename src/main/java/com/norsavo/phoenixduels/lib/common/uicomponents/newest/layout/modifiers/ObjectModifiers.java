package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.modifiers;

public final class ObjectModifiers {}
