package com.norsavo.phoenixduels.lib.common.uicomponents.newest.editor;

public final class LayoutElements {}
