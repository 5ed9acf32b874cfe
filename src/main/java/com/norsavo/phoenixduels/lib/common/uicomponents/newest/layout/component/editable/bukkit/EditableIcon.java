package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.bukkit;

public class EditableIcon extends com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject<Object> {}
