{"SubTexture":[{"name":"finger","x":0,"y":0,"width":44,"height":64},{"name":"swipe_arrow","x":0,"y":65,"width":160,"height":48}]}
