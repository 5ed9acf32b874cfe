package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.bukkit;

public class EditableLocation extends com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable.EditableObject<org.bukkit.Location> { public enum ActionType {X} }
