package com.norsavo.phoenixduels.lib.common.uicomponents.newest.editor;

public class LayoutEditorContext {}
