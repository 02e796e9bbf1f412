<form>${name}</form>
