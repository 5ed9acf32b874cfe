package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.bukkit;

public class EditableRegion extends com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject<Object> {}
