package com.solvalor.CodeMeter.cmd.RemoteActivation;

/**
 * Direction of a hardware remote activation file: a context goes to the licensor, an update comes
 * back.
 */
enum RemoteActivationFileType
{
	Context, Update
}
