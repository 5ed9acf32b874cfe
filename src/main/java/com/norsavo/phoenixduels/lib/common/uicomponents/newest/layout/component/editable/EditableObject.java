package com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.editable;

public abstract class EditableObject<T> extends com.norsavo.phoenixduels.lib.common.uicomponents.newest.layout.component.ClickableComponent<T> {}
