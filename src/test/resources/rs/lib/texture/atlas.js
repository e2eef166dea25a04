{"SubTexture": [
	{"name": "red", "x": "0", "y": "0", "width": "2", "height": "2"},
	{"name": "blue", "x": "2", "y": "0", "width": "2", "height": "1", "frameX": "-1", "frameY": "0"}
]}
